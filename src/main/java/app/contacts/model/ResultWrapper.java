/*
 * Typed view over the inherited mediaInfo field, which it treats as an account request: setResult
 * stores one and the getters cast it back.
 */
package app.contacts.model;

import app.chat.request.AccountRequest;
import app.member.model.AvatarInfo;

public class ResultWrapper extends AvatarInfo{
    public AccountRequest getResult() {
        return (AccountRequest) mediaInfo;
    }

    public long  getTimestamp() {
        // Returns the account id, or -1 when nothing is stored.
        return mediaInfo!=null? ((AccountRequest) mediaInfo).getAccountId():-1 ;
    }

    /**
     * mediaInfo must already hold a non-null AccountRequest.
     */
    public boolean isReady() {
        return ((AccountRequest)mediaInfo).isActive() ;
    }

    public void setResult(AccountRequest result) {
        this.mediaInfo = result;
    }
}
