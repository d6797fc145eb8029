package com.pribedor.aiwuliu;

/**
 * Base of the screens that hold support fragments (QueueActivity, GoodsChange). MainServerRequest
 * reads this class's own hasNet for the shipper's role.
 */
public class AbsSubActivity extends AbsActivity {

	public static boolean hasNet = true;
}
