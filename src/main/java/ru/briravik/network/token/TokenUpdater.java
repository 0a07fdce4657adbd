/*
 * Refreshes the user's token through one shared TokenUpdater. updateToken starts an asynchronous
 * token request on the main thread, and onCompleted stores the returned token on the User. It then
 * hands that token to every registered TokenListener. The volatile mUpdating flag makes calls that
 * arrive while a request is in flight return without sending anything.
 */
package ru.briravik.network.token;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.models.User;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultToken;

public class TokenUpdater implements Request.ResultCallback<ResultToken>
{
  private static TokenUpdater sTokenUpdater;

  private Context mContext;

  private List<TokenListener> mListeners;

  private volatile boolean mUpdating = false;

  private TokenUpdater(Context context)
  {
    // Only the application context is kept, so the long-lived singleton never holds on to the
    // caller's activity.
    mContext = context.getApplicationContext();
    mListeners = new ArrayList<>();
  }

  public static TokenUpdater get(Context context)
  {
    // The first caller's context creates the instance; context arguments passed on later calls are
    // ignored.
    if (sTokenUpdater == null)
    {
      sTokenUpdater = new TokenUpdater(context);
    }
    return sTokenUpdater;
  }

  public void resisterListener(TokenListener listener)
  {
    mListeners.add(listener);
  }

  public void removeListener(TokenListener listener)
  {
    mListeners.remove(listener);
  }

  private void notifyListeners()
  {
    User user = User.get(mContext);
    for (int i = 0; i < mListeners.size(); i++)
    {
      // Each listener receives the token that onCompleted has just written to User.
      mListeners.get(i).tokenUpdate(user.getToken());
    }
  }

  public synchronized void updateToken()
  {
    // mUpdating blocks further requests until a result arrives; only onCompleted clears it.
    if (!mUpdating)
    {
      mUpdating = true;
      // The request is always started on the main thread. If the caller is already there, it runs
      // directly; otherwise it is posted to the main looper.
      if (Looper.getMainLooper().equals(Looper.myLooper()))
      {
        RequestApi.getToken(this).executeAsync();
      }
      else
      {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
          @Override
          public void run()
          {
            RequestApi.getToken(TokenUpdater.this).executeAsync();
          }
        });
      }
    }
  }

  @Override
  public void onCompleted(ResultToken data)
  {
    mUpdating = false;
    User.get(mContext).setToken(data.getToken()).apply();
    notifyListeners();
  }
}
