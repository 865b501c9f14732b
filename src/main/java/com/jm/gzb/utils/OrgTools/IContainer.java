/*
 * Target that a Fragment fills with a jid's resolved info; info may be null.
 */
package com.jm.gzb.utils.OrgTools;

public interface IContainer {
    void fit(String jid, Object info);
}
