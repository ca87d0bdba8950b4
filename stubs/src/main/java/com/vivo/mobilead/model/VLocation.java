// Stand-in for the vivo ad SDK's VLocation (not the real SDK): empty.
package com.vivo.mobilead.model;

public class VLocation {
}
