package com.solmetro.gd.state;

/**
*   Generic state for UI update
*/
public class UiState  {


    private String message,errorDetail;
    private boolean success;
    private UiStateType type;
    private Runnable completion;
    /**
     * Create generic state to update UI
     *
     * @param type the kind of ui update
     */
    UiState(UiStateType type) {
        this.type=type;
    }

    public UiStateType getType(){
        return this.type;
    }

    /**
     * Get ui update message
     *
     * @return ui update message
     */
    public String getMessage() {
        return message;
    }

    public boolean hasError(){
        // Any message counts as an error, even on a successful state. Success and error are
        // tracked independently.
        return this.message!=null || this.errorDetail!=null;
    }

    /**
     * Setters are package-private, so only classes in this package can fill in a state.
     */
    void setMessage(String message){
        this.message = message;
    }

    /**
     * Returns true if the status is successful
     */
    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public String toString(){
        return "[success="+success+";\""+message+"\";\""+errorDetail+"\"]";
    }

    void setSuccess(boolean success) {
        this.success=success;
    }

    /**
     * @return error details
     */
    public String getErrorDetail(){
        return this.errorDetail;
    }
    void setErrorDetail(String details){
        this.errorDetail=details;
    }
    void setCompletion(Runnable runnable){
        this.completion=runnable;
    }
    public Runnable getCompletion(){
        // Null unless setCompletion was called.
        return this.completion;
    }
}
