/*
 * Holds a shop's marketing games in two lists, shake games and flip games. Both lists start empty
 * so readers can iterate without null checks. The setters may still swap in other lists or null.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 乐店的营销游戏：摇一摇和翻牌两组，没有时为空列表。
 */
public class MarketGameListEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The initializers run before Gson or a setter fills the fields, so a response without these
     * keys leaves them as empty lists.
     */
    private List<MarketGameEntity> marketGameListShake = new ArrayList<MarketGameEntity>();
    private List<MarketGameEntity> marketGameListFlip = new ArrayList<MarketGameEntity>();

    public List<MarketGameEntity> getMarketGameListShake() {
        return marketGameListShake;
    }

    /**
     * Keeps the given list itself; passing null removes the empty-list guarantee.
     */
    public void setMarketGameListShake(List<MarketGameEntity> marketGameListShake) {
        this.marketGameListShake = marketGameListShake;
    }

    public List<MarketGameEntity> getMarketGameListFlip() {
        return marketGameListFlip;
    }

    public void setMarketGameListFlip(List<MarketGameEntity> marketGameListFlip) {
        this.marketGameListFlip = marketGameListFlip;
    }
}
