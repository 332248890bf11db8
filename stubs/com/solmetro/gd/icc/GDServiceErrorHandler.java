// Stands in for the container SDK's internal factory of ICC service exceptions.
package com.solmetro.gd.icc;

import com.solmetro.gd.iccbridge.IccException;

public class GDServiceErrorHandler {

    public static GDServiceException GDServiceException(GDServiceErrorCode code, Object details) {
        return new GDServiceException(code.name() + (details != null ? ": " + details : ""));
    }

    public static GDServiceException GDServiceException(IccException error) {
        return new GDServiceException(error.getErrorCode() + ": " + error.getMessage());
    }
}
