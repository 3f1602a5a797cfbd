/*
 * Marks an item as consumed through an episode number: a negative episode means the item is
 * unconsumed, and 0 or more means it is consumed.
 */
package de.gardalix.inf2.grappa.parser.graph;

public interface IConsumable
{
	default boolean isConsumed()
	{
		return getConsumptionEpisode()>=0;
	}

	default boolean consume()
	{
		// Consumes the item in episode 0 and returns true only if it was unconsumed before the
		// call.
		return setConsumptionEpisode(0)<0;
	}

	int getConsumptionEpisode();

	int setConsumptionEpisode(int episode);
}
