/*
 * Holds the single Log, created when write() first touches this class.
 */
package ca.melrara.plugin;

final class LogHolder {

  static final Log instance = new Log((byte) 0);
}
