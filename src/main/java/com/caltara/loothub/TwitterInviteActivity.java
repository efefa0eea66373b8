/*
 * Loads the signed-in member's Twitter followers in the background, shows them in a list, and
 * sends the invitation text as a direct message to whichever follower the adapter passes in.
 * LoadFollowers and SendMessage both run off the main thread on the shared twitter client. Each
 * reports back in onPostExecute, which is where the list is set and the sent flag is raised. Back
 * returns whether any message went out.
 */
package com.caltara.loothub;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.caltara.loothub.adapters.TwitterAdapter;
import com.caltara.loothub.models.TwitterContact;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;

/**
 * Lists the member's Twitter followers and sends the invitation (extra invite_url) to one of them
 * as a direct message. twitter4j takes its keys and server from its own settings
 * (twitter4j.properties or the twitter4j.* system properties).
 */
public class TwitterInviteActivity extends Activity {

    String message;
    /**
     * Raised by the first successful send and never cleared, so one success is enough for
     * RESULT_OK.
     */
    boolean isInviteSent = false;
    ListView followersList;
    Twitter twitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_invite);
        message = getIntent().getStringExtra("invite_url");
        followersList = (ListView) findViewById(R.id.list_followers);
        twitter = new TwitterFactory().getInstance();
        new LoadFollowers().execute();
    }

    /**
     * Called by TwitterAdapter when an Invite button is tapped.
     */
    public void sendMessage(long id) {
        new SendMessage(id).execute();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("result", isInviteSent);
        // The caller gets the outcome twice, in the result extra and in the result code.
        setResult(isInviteSent ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    class LoadFollowers extends AsyncTask<Void, Void, ArrayList<TwitterContact>> {

        @Override
        protected ArrayList<TwitterContact> doInBackground(Void... params) {
            try {
                ArrayList<TwitterContact> contacts = new ArrayList<TwitterContact>();
                // The member's own id is fetched first because the follower list is looked up by
                // id. Cursor -1 asks for the first page, and only that page is requested.
                for (User user : twitter.getFollowersList(twitter.getId(), -1)) {
                    contacts.add(new TwitterContact(user.getId(), user.getName(), user.getProfileImageURL()));
                }
                return contacts;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure becomes null, so onPostExecute can tell it apart from an empty
                // follower list, which still gets an adapter with no rows.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<TwitterContact> contacts) {
            if (contacts == null) {
                Toast.makeText(TwitterInviteActivity.this, "Could not load your Twitter followers", Toast.LENGTH_LONG).show();
            } else {
                followersList.setAdapter(new TwitterAdapter(contacts, TwitterInviteActivity.this, message));
            }
        }
    }

    class SendMessage extends AsyncTask<Void, Void, Boolean> {

        long id;

        SendMessage(long id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Each tap runs its own task with its own id, while all tasks share the message
                // and the client.
                twitter.sendDirectMessage(id, message);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (sent) {
                // Set on the main thread, the same thread on which onBackPressed reads it.
                isInviteSent = true;
                Toast.makeText(TwitterInviteActivity.this, "Invitation sent", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(TwitterInviteActivity.this, "Could not send the invitation", Toast.LENGTH_LONG).show();
            }
        }
    }
}
