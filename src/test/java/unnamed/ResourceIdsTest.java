/*
 * Compares, by reflection, each generated R id with the field of the same name in the matching
 * pinned class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.selrono.compasoidfree.R;

import java.lang.reflect.Field;

import org.junit.Test;

/** The resources the app ships keep the ids that the *Resources classes give them. */
public class ResourceIdsTest {

    /**
     * Fails with the field's name on any differing value. Fields the pinned class lacks are
     * skipped, and expectedCount checks how many were compared.
     */
    private static void assertSameIds(Class<?> generated, Class<?> pinned, int expectedCount) throws Exception {
        int count = 0;
        for (Field field : generated.getFields()) {
            try {
                assertEquals(field.getName(), pinned.getField(field.getName()).getInt(null), field.getInt(null));
                count++;
            } catch (NoSuchFieldException e) {
                // An id of the layouts' own, which the app's code does not look up.
            }
        }
        assertEquals(generated.getSimpleName(), expectedCount, count);
    }

    @Test
    public void generatedIdsEqualThePinnedOnes() throws Exception {
        assertSameIds(R.drawable.class, DrawableResources.class, R.drawable.class.getFields().length);
        assertSameIds(R.layout.class, LayoutResources.class, R.layout.class.getFields().length);
        assertSameIds(R.menu.class, MenuResources.class, R.menu.class.getFields().length);
        // Only 23 ids are pinned; above, passing the full field count means every drawable, layout
        // and menu is pinned.
        assertSameIds(R.id.class, IdResources.class, 23);
    }
}
