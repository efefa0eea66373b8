/*
 * Data holder for one game, serializable so it can travel in intents and bundles. It carries the
 * server's ids, texts, media links and screenshot URLs. The two share links are the only fields
 * that change after construction, through the two setters. The copy constructor lets a screen set
 * those links on a copy without touching the original.
 */
package com.caltara.loothub.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One game of the hub as the server lists it. deepLink is the member's share link and
 * referrerDeepLink the install link of the member's referrer; both may be empty until requested.
 */
public class Game implements Serializable {

    private String gameId, glnGameId, categoryId, gameName, isFeatured, createdDate, categoryName,
            gameIcon, description, iosDownloadLink, deepLink, featuredGraphicLink, gameVideoLink,
            videoThumbnailLink, referrerDeepLink, gameBannerLink;
    /**
     * Copied by the copy constructor, which throws if this list is null.
     */
    private ArrayList<String> screenshotList;

    /**
     * The parameter order differs from the field declaration: screenshotList comes after
     * videoThumbnailLink, followed by referrerDeepLink and gameBannerLink.
     */
    public Game(String gameId, String glnGameId, String categoryId, String gameName, String isFeatured,
                String createdDate, String categoryName, String gameIcon, String description,
                String iosDownloadLink, String deepLink, String featuredGraphicLink, String gameVideoLink,
                String videoThumbnailLink, ArrayList<String> screenshotList, String referrerDeepLink,
                String gameBannerLink) {
        this.gameId = gameId;
        this.glnGameId = glnGameId;
        this.categoryId = categoryId;
        this.gameName = gameName;
        this.isFeatured = isFeatured;
        this.createdDate = createdDate;
        this.categoryName = categoryName;
        this.gameIcon = gameIcon;
        this.description = description;
        this.iosDownloadLink = iosDownloadLink;
        this.deepLink = deepLink;
        this.featuredGraphicLink = featuredGraphicLink;
        this.gameVideoLink = gameVideoLink;
        this.videoThumbnailLink = videoThumbnailLink;
        this.screenshotList = screenshotList;
        this.referrerDeepLink = referrerDeepLink;
        this.gameBannerLink = gameBannerLink;
    }

    public Game(Game game) {
        // The strings are immutable and shared, but the screenshot list is copied, so adding to
        // the copy's list leaves the original alone; a null list throws a NullPointerException
        // here.
        this(game.gameId, game.glnGameId, game.categoryId, game.gameName, game.isFeatured,
                game.createdDate, game.categoryName, game.gameIcon, game.description,
                game.iosDownloadLink, game.deepLink, game.featuredGraphicLink, game.gameVideoLink,
                game.videoThumbnailLink, new ArrayList<String>(game.screenshotList),
                game.referrerDeepLink, game.gameBannerLink);
    }

    public String getGlnGameId() {
        return glnGameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIsFeatured() {
        return isFeatured;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getDescription() {
        return description;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getGameVideoLink() {
        return gameVideoLink;
    }

    public ArrayList<String> getScreenshotList() {
        return screenshotList;
    }

    public String getReferrerDeepLink() {
        return referrerDeepLink;
    }

    /**
     * Replaces the share link held in deepLink.
     */
    public void setDeepLinkShare(String deepLink) {
        this.deepLink = deepLink;
    }

    /**
     * Stores the referrer's install link in referrerDeepLink.
     */
    public void setDeepLinkInstall(String referrerDeepLink) {
        this.referrerDeepLink = referrerDeepLink;
    }
}
