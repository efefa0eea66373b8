package com.caltara.loothub.models;

/**
 * A Twitter follower who can be invited; invited stays set once the invitation is sent.
 */
public class TwitterContact {

    private long id;
    private String name, image;
    private boolean invited;

    public TwitterContact(long id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean getInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
