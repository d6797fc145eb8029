package com.pribedor.aiwuliu;

/**
 * Base of the screens that hold support fragments (QueueActivity, GoodsChange). It holds no hasNet
 * of its own: AbsSubActivity.hasNet, which MainServerRequest reads for the shipper's role, is
 * AbsActivity's one flag.
 */
public class AbsSubActivity extends AbsActivity {
}
