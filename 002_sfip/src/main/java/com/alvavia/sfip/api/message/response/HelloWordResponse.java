/*
 * Response with a String result whose completion status is always SUCCE_COMPLETION, so the
 * deprecated status setter has no effect.
 */
package com.alvavia.sfip.api.message.response;

public class HelloWordResponse extends FoundationResponse<String> {

    private static final long serialVersionUID = -7278454021172579564L;

   @Override
    public int getStatusCompletion() {
        return FoundationResponse.SUCCE_COMPLETION ;
    }

    @Deprecated
    public void setStatusCompletion(int statusCompletion) {
    }

}
