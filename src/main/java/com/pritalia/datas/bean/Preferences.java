/*
 * A mutable holder of user preference flags plus an optional error message, with no validation.
 * Localisation starts accepted, the other flags start false, and errorMessage starts null.
 */
package com.pritalia.datas.bean;

public class Preferences {

    private boolean mmDisclaimerAccepted;
    private boolean mmVisibilityAuto;
    private boolean mmLocalisationAccepted = true;
    private String errorMessage;

    public boolean isMmDisclaimerAccepted() {
        return mmDisclaimerAccepted;
    }

    public void setMmDisclaimerAccepted(boolean mmDisclaimerAccepted) {
        this.mmDisclaimerAccepted = mmDisclaimerAccepted;
    }

    public boolean isMmVisibilityAuto() {
        return mmVisibilityAuto;
    }

    public void setMmVisibilityAuto(boolean mmVisibility) {
        this.mmVisibilityAuto = mmVisibility;
    }

    public boolean isMmLocalisationAccepted() {
        return mmLocalisationAccepted;
    }

    public void setMmLocalisationAccepted(boolean mmLocationAccepted) {
        this.mmLocalisationAccepted = mmLocationAccepted;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
