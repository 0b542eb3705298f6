package com.synotor.myfreecash.networking;

import android.util.Log;

import com.synotor.myfreecash.models.AppError;
import com.synotor.myfreecash.utils.AppCache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Hands a successful response's body to onSuccess; an HTTP error, an empty body or a failure to
 * reach the server goes to onError, which only logs unless overridden.
 */
public abstract class SimpleAPICallback<T> implements Callback<T> {

    public abstract void onSuccess(T response);

    public void onError(AppError error) {
        Log.w(AppCache.TAG, error.getStackTrace());
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(new AppError(new HttpException(response)));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(new AppError(t));
    }
}
