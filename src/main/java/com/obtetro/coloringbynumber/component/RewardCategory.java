/*
 * The payout kind a rewarded video grants when it completes.
 */
package com.obtetro.coloringbynumber.component;

/**
 * What a rewarded video pays out when it completes.
 */
public enum RewardCategory {
    PURCHASE_REWARD,
    SIGN_IN_REWARD,
    PIC_REWARD,
    STORY_REWARD,
    EVERY_DAY_REWARD,
    TEMPLATE_SIMPLE
}
