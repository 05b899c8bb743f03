// Stand-in for the maker's HTTP library: supplies the user ids added to request URLs.
package com.appbox.retrofithttp;

public interface ConfigInterface {
    String getUserId();

    String getYId();
}
