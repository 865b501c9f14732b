package com.velreren.push_plugin;

/**
 * The push strategy the push plugin reports: the same bean the messaging SDK takes, under the
 * plugin's own name. Its vendor entries (NewPackStrategy.XmPush, HwPush, OPush, VPush), Common and
 * GzbPush are the inherited nested classes.
 */
public class NewPackStrategy extends com.jm.toolkit.manager.privacy.entity.NewPackStrategy {
}
