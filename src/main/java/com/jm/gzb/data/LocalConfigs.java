package com.jm.gzb.data;

import com.velreren.gzb.difference.OldLocalConfigs;

/**
 * The older name of the local settings: the current app keeps them in OldLocalConfigs, whose
 * static members this class exposes under the name the older classes use.
 */
public class LocalConfigs extends OldLocalConfigs {
}
