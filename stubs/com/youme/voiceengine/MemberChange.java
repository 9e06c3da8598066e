// Stand-in for the YouMe voice SDK's member-change record (the voice service is not to be had here).
package com.youme.voiceengine;

/**
 * No fields here, unlike the SDK's record.
 */
public class MemberChange {
}
