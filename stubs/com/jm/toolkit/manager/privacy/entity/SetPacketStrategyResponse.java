// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the answer to the older push
// strategy.
package com.jm.toolkit.manager.privacy.entity;

public class SetPacketStrategyResponse {
}
