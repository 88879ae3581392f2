package PelvoNia;

/**
 * This is the callback surface a component uses to report text to the user and to read two axis
 * quaternions from the parameters.
 */
public interface Messenger {

    // displays the message argument to the client.
    // an alert is sounded if alert is true.

    public abstract void message(String s, boolean alert);

    public abstract FastQuaternion parmsDAxis(); 
    public abstract FastQuaternion parmsWAxis();
}
