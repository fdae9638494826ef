// Stand-in for the Amazon Mobile Associates SDK (com.amazon.device.associates), which no package
// registry serves: thrown by AssociatesAPI.getLinkService() before AssociatesAPI.initialize().
package com.amazon.device.associates;

public class NotInitializedException extends Exception {

    public NotInitializedException() {
        super("AssociatesAPI.initialize has not been called");
    }
}
