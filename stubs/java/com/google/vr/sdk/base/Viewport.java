// Stand-in for the Google VR SDK's com.google.vr.sdk.base.Viewport (not served): passed to onFinishFrame only.
package com.google.vr.sdk.base;

public class Viewport {
}
