// Stand-in for the maker's reporting SDK (com.g.is): values the app supplies to the reporter.
package com.g.is;

public interface AppCustomController {
    String getOaid();

    UserInfo getUserInfo();

    String getSmId();
}
