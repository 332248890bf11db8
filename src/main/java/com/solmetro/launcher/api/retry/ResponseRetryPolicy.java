/*
 * Retry policy for Response results that runs a session check in front of the caller's filter. The
 * builder produces a ResponseRetryPolicy through createPolicy, which wraps the given filter in
 * ResponseResultFilter. Before delegating, that wrapper converts the body to ApiError. If the
 * error code is 3001, it calls AuthTokenProvider.resetToken and rejects the result without
 * consulting the delegate.
 */
package com.solmetro.launcher.api.retry;

import androidx.annotation.NonNull;

import com.solmetro.launcher.network.AuthTokenProvider;
import com.solmetro.launcher.api.response.Response;
import com.solmetro.launcher.model.ApiError;

import java.util.List;

public class ResponseRetryPolicy extends RetryPolicy<Response> {

    ResponseRetryPolicy(List<Long> delays, @NonNull ResultFilter<Response> filter) {
        super(delays, new ResponseResultFilter(filter));
    }

    public static RetryPolicyBuilder<Response> builder(){
        return new ResponseRetryPolicyBuilder();
    }

    private static class ResponseRetryPolicyBuilder extends RetryPolicyBuilder<Response> {

        @Override
        public RetryPolicy<Response> createPolicy(int maxRetries, @NonNull ResultFilter<Response> filter) {
            return new ResponseRetryPolicy(buildDelays(maxRetries), filter);
        }
    }

    /**
     * Implements the raw ResultFilter, so accept receives an Object and casts it; passing anything
     * other than a Response throws ClassCastException.
     */
    private static class ResponseResultFilter implements ResultFilter {


        private ResultFilter<Response> delegate;

        ResponseResultFilter(ResultFilter<Response> filter) {
            delegate = filter;
        }

        private boolean isSessionExpired(Response response) {
            // Responses without a body, such as a 404 or any result of a failure factory, convert
            // to null and fall through to the delegate.
            ApiError apiError = response.convertBody(ApiError.class);
            return apiError != null && apiError.getCode() == 3001;
        }

        public boolean acceptUnlessExpired(Response result) {
            if(isSessionExpired(result)) {
                AuthTokenProvider.resetToken();
                return false;
            }
            return delegate.accept(result);
        }

        @Override
        public boolean accept(Object result) {
            return acceptUnlessExpired((Response) result);
        }
    }

}
