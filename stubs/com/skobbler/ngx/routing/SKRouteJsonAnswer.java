// Stand-in for the Skobbler maps SDK: a server-style route answer (never produced here).
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {
}
