/*
 * Holds eight immutable settings for BouncyRecyclerView and the BouncyAdapter it builds, with a
 * shared DEFAULT instance and a mutable Builder. The view starts from DEFAULT, may replace it with
 * a config read from layout attributes or given to setBouncyConfig, and hands the current one to
 * the wrapping adapter when an adapter is set.
 */
package com.daldebex.mobile.android.widget;

public final class BouncyConfig {
	/**
	 * Argument order follows the constructor: gapLimit 220, speedFactor 5, viewCountEstimateSize
	 * 5, maxAdapterSizeToEstimate 20, friction 200, tension 1000, with both header and footer on.
	 */
	public final static BouncyConfig DEFAULT = new BouncyConfig(220, 5.d, 5, 20, 200, 1000, true, true);
	public final int gapLimit;
	public final double speedFactor;
	public final int viewCountEstimateSize;
	public final int maxAdapterSizeToEstimate;
	public final int friction;
	public final int tension;
	public final boolean hasBouncyHeader;
	public final boolean hasBouncyFooter;

	/**
	 * No range checks are made here; in the shown code only the attribute path in
	 * BouncyRecyclerView raises speedFactor to at least 1.
	 */
	public BouncyConfig(int p_gapLimit, double p_speedFactor, int p_viewCountEstimateSize, int p_maxAdapterSizeToEstimate, int p_friction, int p_tension, boolean p_hasBouncyHeader, boolean p_hasBouncyFooter) {
		this.gapLimit = p_gapLimit;
		this.speedFactor = p_speedFactor;
		this.viewCountEstimateSize = p_viewCountEstimateSize;
		this.maxAdapterSizeToEstimate = p_maxAdapterSizeToEstimate;
		this.friction = p_friction;
		this.tension = p_tension;
		this.hasBouncyHeader = p_hasBouncyHeader;
		this.hasBouncyFooter = p_hasBouncyFooter;
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder(216);

		sb.append("BouncyConfig").append('{');
		sb.append("gapLimit=").append(this.gapLimit);
		sb.append(", speedFactor=").append(this.speedFactor);
		sb.append(", tension=").append(this.tension);
		sb.append(", friction=").append(this.friction);
		sb.append(", viewCountEstimateSize=").append(this.viewCountEstimateSize);
		sb.append(", maxAdapterSizeToEstimate=").append(this.maxAdapterSizeToEstimate);
		sb.append(", hasBouncyHeader=").append(this.hasBouncyHeader);
		sb.append(", hasBouncyFooter=").append(this.hasBouncyFooter);
		sb.append('}');

		return sb.toString();
	}

	/**
	 * Starts at the same eight values as DEFAULT, so a fresh Builder and DEFAULT agree field by
	 * field.
	 */
	public final static class Builder {
		public int gapLimit = 220;
		public double speedFactor = 5.d;
		public int tension = 1000;
		public int friction = 200;
		public int viewCountEstimateSize = 5;
		public int maxAdapterSizeToEstimate = 20;
		public boolean hasBouncyHeader = true;
		public boolean hasBouncyFooter = true;

		/**
		 * Copies every field of the given config, so later edits to the Builder leave that
		 * instance as it was.
		 */
		public static Builder from(BouncyConfig p_bouncyConfig) {
			final Builder b = new Builder();

			b.gapLimit = p_bouncyConfig.gapLimit;
			b.speedFactor = p_bouncyConfig.speedFactor;
			b.viewCountEstimateSize = p_bouncyConfig.viewCountEstimateSize;
			b.maxAdapterSizeToEstimate = p_bouncyConfig.maxAdapterSizeToEstimate;
			b.friction = p_bouncyConfig.friction;
			b.tension = p_bouncyConfig.tension;
			b.hasBouncyHeader = p_bouncyConfig.hasBouncyHeader;
			b.hasBouncyFooter = p_bouncyConfig.hasBouncyFooter;

			return b;
		}
	}
}
