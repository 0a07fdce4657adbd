/*
 * Callback that receives the freshly stored token after each TokenUpdater refresh.
 */
package ru.briravik.network.token;

public interface TokenListener
{
  void tokenUpdate(String token);
}
