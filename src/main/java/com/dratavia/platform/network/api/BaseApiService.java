/*
 * An empty public base class that declares no fields, constructors or methods.
 */
package com.dratavia.platform.network.api;

public class BaseApiService {
}
