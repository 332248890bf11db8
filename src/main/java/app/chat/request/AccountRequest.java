/*
 * Holds an account id and an active flag on top of the CustomRequest state. Equality and hashing
 * combine the base class's result with both fields, so two requests match only when the base
 * state, the id and the flag all agree.
 */
package app.chat.request;

import java.util.Objects;

public class AccountRequest extends CustomRequest {
    private long accountId;
    /**
     * Starts false, while accountId starts at 0 until a setter runs.
     */
    private boolean active = false;

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AccountRequest.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AccountRequest that = (AccountRequest) o;
        return active == that.active &&
                accountId == that.accountId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), active, accountId);
    }

    public long getAccountId() {
        return accountId;
    }

    public boolean isActive() {
        return active;
    }
}
