/* Stand-in for the Branch SDK's BranchError (the real SDK reports errors from Branch's servers):
   the type of an error, which this stand-in never reports. */
package io.branch.referral;

public class BranchError {
}
