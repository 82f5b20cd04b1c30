package co.valmera.app.ui.base;

/** The state of a load a view model reports. */
public enum Status {
    LOADING, SUCCESS, ERROR
}
