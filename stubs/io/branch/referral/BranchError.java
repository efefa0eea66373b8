/* Stand-in for the Branch SDK's BranchError (the real SDK reports errors from Branch's servers):
   an error with a message. */
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
