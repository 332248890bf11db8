package com.solmetro.gd.callback;

import com.solmetro.gd.network.ResponseHandler2;

class ForwardingCallback implements ResponseHandler2 {
    final int requestCode;
    final RequestTracker context;
    ForwardingCallback(RequestTracker context, int requestCode){
        this.context=context;
        this.requestCode=requestCode;
    }

    @Override
    public void onResult(boolean success, int responseCode, String text) {
        // The incoming responseCode is dropped; the listener receives the request code stored at
        // construction.
        if(this.context.listener!=null){
            this.context.listener.onResult(success,this.requestCode,text);
        }
        // Completion is signalled whether or not a listener is set.
        this.context.onRequestComplete();
    }
}
