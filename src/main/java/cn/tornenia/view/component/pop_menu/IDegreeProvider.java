/*
 * Declares one method that maps an int total and a float step to a float array.
 */
package cn.tornenia.view.component.pop_menu;

public interface IDegreeProvider {
	float[] getDegrees(int total, float stepByDegree);
}
