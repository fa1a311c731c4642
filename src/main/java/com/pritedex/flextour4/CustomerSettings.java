/*
 * Holds fixed per-customer strings: the app identifier, theme, app name, and a data API link and
 * locations link for both test and production.
 */
package com.pritedex.flextour4;

public class CustomerSettings {
    String uniqueAppIdentifier = "com.pritedex.flextour4";
    String theme = "flextour4";

    String test_dataAPIlink = "https://test.server.example:443";
    String test_locationsLink = "https://test.server.example:443/flex/flexvehpos/";

    String flex_prod_dataAPIlink = "https://prod.server.example";
    String flex_prod_locationsLink = "https://prod.server.example/flex/flexvehpos/";

    String appName = "FlexTour4";
}
