// Stand-in for the Skobbler maps SDK: a POI cluster of the rendered map (never raised here: no renderer).
package com.skobbler.ngx.map;

public class SKPOICluster {
}
