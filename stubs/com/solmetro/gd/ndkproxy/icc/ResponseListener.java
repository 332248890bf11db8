// Stand-in for the container SDK internal interface com.solmetro.gd.ndkproxy.icc.ResponseListener (not served by any registry).
package com.solmetro.gd.ndkproxy.icc;

import com.solmetro.gd.iccmessage.ControlHeader;

public interface ResponseListener extends com.solmetro.gd.iccprotocol.ResponseHandler {
    void onResult(ControlHeader request, int result);
}
