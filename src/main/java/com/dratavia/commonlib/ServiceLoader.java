/*
 * Process-wide registry that maps service names to implementation objects. getInstance uses
 * double-checked locking on a volatile field to create the single instance lazily. Adding and
 * removing synchronize on that instance and ignore null arguments, and adding under an existing
 * name replaces the earlier entry.
 */
package com.dratavia.commonlib;

import java.util.HashMap;

public class ServiceLoader {
    private static volatile ServiceLoader mInstance;

    private HashMap<String, Object> services = new HashMap<>();

    public static ServiceLoader getInstance() {
        if (mInstance == null) {
            synchronized (ServiceLoader.class) {
                if (mInstance == null) {
                    mInstance = new ServiceLoader();
                }
            }
        }
        return mInstance;
    }

    public synchronized void addService(String serviceName, Object serviceImpl) {
        if (serviceName == null || serviceImpl == null) {
            return;
        }
        services.put(serviceName, serviceImpl);
    }

    public synchronized void removeService(String serviceName) {
        if (serviceName == null) {
            return;
        }
        services.remove(serviceName);
    }
}
