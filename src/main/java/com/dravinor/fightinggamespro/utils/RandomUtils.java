package com.dravinor.fightinggamespro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class RandomUtils {
    private static final String NUMBER_TAP_REMAIN = "number_tap";
    private SharedPreferences sharedPreferences;

    public RandomUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Counts down a stored tap budget that starts at 300. Returns true once it is 1 or less, then
     * resets it to a random value in [min, max). Example: min=5, max=10 gives 5 to 9. min must be
     * below max.
     */
    public boolean nextInt(int min, int max){
        boolean result = false;
        int currentTapRemain = sharedPreferences.getInt(NUMBER_TAP_REMAIN, 300);

        if(currentTapRemain <= 1) {
            result = true;
        }

        if(result) {
            int minInt = Math.min(min, max);
            int maxInt = Math.max(minInt, max);
            currentTapRemain = minInt + new Random().nextInt(maxInt - minInt);
        } else {
            currentTapRemain = currentTapRemain - 1;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NUMBER_TAP_REMAIN, currentTapRemain);
        editor.apply();

        return result;
    }
}
