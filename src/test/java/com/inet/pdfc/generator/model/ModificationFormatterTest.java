/*
 * Builds Modification objects from anonymous PagedElement stubs and checks the English sentence
 * that ModificationFormatter makes from them. The sentence is assembled from the element type
 * name, a singular or plural verb, and the labels joined inside quotes. For attribute changes, the
 * difference text follows a colon. getPrefixLabel is also called directly to check the labels it
 * gives when the key is null.
 */
package com.inet.pdfc.generator.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.pdfc.generator.model.Modification.ModificationType;
import com.inet.pdfc.generator.model.diff.AttributeDifference;
import com.inet.pdfc.model.ElementType;
import com.inet.pdfc.model.PagedElement;

public class ModificationFormatterTest {

    /**
     * Each stub answers only type, label and bounds, and every stub has the same bounds, so the
     * tests vary only type and label.
     */
    private static PagedElement element( ElementType type, String label ) {
        return new PagedElement() {
            @Override
            public ElementType getType() {
                return type;
            }

            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public Rectangle2D getBounds() {
                return new Rectangle2D.Double( 10, 20, 30, 40 );
            }
        };
    }

    private final ModificationFormatter formatter = new ModificationFormatter();

    @Test
    public void textIsSingular() {
        List<PagedElement> first = Arrays.asList( element( ElementType.TextWord, "Hello" ), element( ElementType.TextWord, "world" ) );
        Modification mod = new Modification( ModificationType.replaced, first, Arrays.asList( element( ElementType.Text, "Hi" ) ), null, false );
        // Two text words are named 'Texts' yet take the singular 'was', and their labels are
        // joined with a space into one quoted phrase.
        assertEquals( "Texts 'Hello world' was replaced by 'Hi'.", formatter.format( mod ) );
    }

    @Test
    public void severalImagesArePlural() {
        List<PagedElement> first = Arrays.asList( element( ElementType.Image, "a.png" ), element( ElementType.Image, "b.png" ) );
        Modification mod = new Modification( ModificationType.removed, first, Collections.emptyList(), null, false );
        // Images, unlike text words, have their labels joined with a comma and take the plural
        // 'were'.
        assertEquals( "Images 'a.png, b.png' were removed.", formatter.format( mod ) );
    }

    @Test
    public void attributeDifference() {
        AttributeDifference<String> font = () -> "font Arial -> Courier";
        List<AttributeDifference<?>> diffs = Arrays.asList( font );
        Modification mod = new Modification( ModificationType.attributeDifference, Arrays.asList( element( ElementType.Text, "Title" ) ),
                                             Arrays.asList( element( ElementType.Text, "Title" ) ), diffs, false );
        // The difference's own text is appended after 'was changed:'.
        assertEquals( "Text 'Title' was changed: font Arial -> Courier", formatter.format( mod ) );
    }

    @Test
    public void missingKeyFallsBack() {
        assertEquals( "the text", formatter.getPrefixLabel( ElementType.Text, null, 1, false, false ) );
        assertEquals( "image", formatter.getPrefixLabel( ElementType.Image, null, 1, false, false ) );
        // With a null key, Text and Image with the same flags give 'the text' and 'image'. A count
        // of 3 with both flags set gives the counted plural '3 images'.
        assertEquals( "3 images", formatter.getPrefixLabel( ElementType.Image, null, 3, true, true ) );
    }
}
