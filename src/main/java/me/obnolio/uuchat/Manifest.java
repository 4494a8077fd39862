/*
 * Holds one permission name constant tied to this application's package.
 */
package me.obnolio.uuchat;

public final class Manifest {
  public static final class permission {
    public static final String uuchat = "getui.permission.GetuiService.me.obnolio.uuchat";
  }
}
