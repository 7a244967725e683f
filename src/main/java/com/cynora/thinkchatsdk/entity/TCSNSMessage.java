/*
 * Parent of TCMessage: marks chat messages as serializable so they can travel in intents and
 * bundles.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

public class TCSNSMessage implements Serializable {
    private static final long serialVersionUID = 1L;
}
