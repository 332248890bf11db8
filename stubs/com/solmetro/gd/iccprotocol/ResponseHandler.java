// Stand-in for the container SDK internal interface com.solmetro.gd.iccprotocol.ResponseHandler (not served by any registry).
package com.solmetro.gd.iccprotocol;

public interface ResponseHandler {
}
