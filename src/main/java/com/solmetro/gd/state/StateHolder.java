/*
 * Pairs a UI state with an owner, a container and a data object; each constructor sets a different
 * subset of these fields and leaves the rest null.
 */
package com.solmetro.gd.state;

import com.solmetro.gd.statemachine.StateOwner;

public class StateHolder {

    private UiState state;
    private StateContainer container;
    private StateOwner owner;
    private Object data;

    StateHolder(StateOwner owner,StateContainer container,Object data){
        this.owner=owner;
        this.container=container;
        this.data=data;
    }

    public UiState getState(){
        return this.state;
    }

    public StateContainer getContainer() {
        return container;
    }
    public StateOwner getOwner() {
        return owner;
    }

    public Object getData() {
        return data;
    }

    StateHolder(StateOwner owner,UiState state){
        this.owner=owner;
        this.state=state;
    }

    /**
     * Only state is set here, so getOwner, getContainer and getData return null.
     */
    StateHolder(UiState state){
        this.state=state;
    }
}
