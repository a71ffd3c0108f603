/*
 * Contract shared by every gauge view: start and stop its drawing, set title and units, and feed
 * it values.
 */
package unnamed;

public interface Gauge{
	public void start();

	public void stop();

	public String getTitle();

	public int getUnitsOfMeasure();

	public void setTitle(String title);

	public void setUnitsOfMeasure(int unitsOfMeasure);

	public void setValue(float valueInput);

	public void setValue(float x, float y, int color);

	public void setValue(float values[]);
}
