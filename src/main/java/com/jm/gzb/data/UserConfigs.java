package com.jm.gzb.data;

import com.velreren.gzb.difference.OldUserConfigs;

/**
 * The older name of the per-user settings, kept by OldUserConfigs in the current app.
 */
public class UserConfigs extends OldUserConfigs {
}
