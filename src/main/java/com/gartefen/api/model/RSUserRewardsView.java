/*
 * Groups a list of stores and a list of rewards, each starting empty rather than null.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;

public class RSUserRewardsView extends RSResponseBase {

    public ArrayList<RSStore> stores = new ArrayList<>();
    public ArrayList<RSReward> rewards =  new ArrayList<>();

}
