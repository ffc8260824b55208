package com.inet.pdfc.generator.model;

import com.inet.pdfc.generator.model.diff.AttributeDifference;
import com.inet.pdfc.i18n.Msg;
import com.inet.pdfc.model.AnnotationElement;
import com.inet.pdfc.model.ElementType;
import com.inet.pdfc.model.PagedElement;

import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Describes the {@link Modification} of this {@link MutableDiffGroup}
 */
public class ModificationFormatter {

    /**
     * Creates a text message describing the {@link Modification} of this {@link MutableDiffGroup}
     * 
     * @param modification to create the string from
     * @return text message describing the {@link Modification} of this {@link MutableDiffGroup}
     */
    public String format(Modification modification) {
        // A null modification gives null, not an empty string.
        if (modification == null) {
            return null;
        }
        List<PagedElement> first = modification.getAffectedElements(true);
        List<PagedElement> second = modification.getAffectedElements(false);

        // The base type is null when the list is empty or holds mixed base types.
        ElementType typeFirst = getBaseType(first);
        ElementType typeSecond = getBaseType(second);
        boolean firstIsText = isText(typeFirst, first);
        boolean secondIsText = isText(typeSecond, second);
        boolean isText = firstIsText || secondIsText;
        // Annotations are never treated as text here, even when isText accepted them. Their
        // content is then joined with ", " and the plural rule can apply.
        isText = isText && typeFirst != ElementType.Annotation && typeSecond != ElementType.Annotation;
        // The plural key is used only for several non-text elements that are not merged. For
        // example, three images on the first side give ".plural", while three words give
        // ".singular" because text reads as one phrase. The second side counts only when the first
        // is empty.
        String plural = ((first.size() > 1 || (first.size() == 0 && second.size() > 1)) && !isText) && !modification.isShouldPageElementMerge() ? ".plural"
                                                                                                                       : ".singular";
        // If both sides are empty, refList is empty and type is null, so the prefix falls back to
        // "Element".
        List<PagedElement> refList = first.size() > 0 ? first : second; // get a non empty list
        ElementType type = first.size() > 0 ? typeFirst : typeSecond;
        // The subtype is looked up only for annotations. The count comes from the side the prefix
        // describes.
        String prefix = getPrefixLabel(type, type == ElementType.Annotation ? getSubType(refList) : null, refList.size(), false, true);
        String contentFirst = getContent(first, isText, typeFirst);
        String contentSecond = getContent(second, isText, typeSecond);

        // Location changes are reported only for text, or when both sides are images.
        AttributeDifference<?> locationChange = (isText || (typeFirst == ElementType.Image && typeSecond == ElementType.Image)) ? getLocationChange(modification) : null;
        // Once a location change is found, the message key uses attributeDifference, whatever type
        // the modification itself has.
        Modification.ModificationType modType = locationChange != null ? Modification.ModificationType.attributeDifference : modification.getModificationType();

        // Merged elements show only the first element of each side and no detail list, which is
        // why the last argument is empty.
        if (modification.isShouldPageElementMerge()) {
            if (!first.isEmpty()) {
                List<PagedElement> pagedElements = new ArrayList<PagedElement>();
                pagedElements.add(first.get(0));
                contentFirst = getContent(pagedElements, isText, typeFirst);
            }
            if (!second.isEmpty()) {
                List<PagedElement> pagedElements = new ArrayList<PagedElement>();
                pagedElements.add(second.get(0));
                contentSecond = getContent(pagedElements, isText, typeSecond);
            }
            return Msg.getMsg("Modification." + modType + plural, prefix, contentFirst, contentSecond, "");
        }

        String modifications;
        List<AttributeDifference<?>> changes = modification.getAttributeDifferences();
        if (locationChange != null) {
            // The list is copied so reordering does not alter the modification's own list.
            // locationChange is non-null only when that list is non-empty.
            changes = new ArrayList<>(changes);
            changes.remove(locationChange);
            changes.add(locationChange); // move location to the end
            modifications = getModifications(changes);
            // The coordinates follow the location entry, which is why that entry was moved last.
            // The result is empty if either side has no elements.
            String position = getPosition(first, second);
            modifications += position;
        } else {
            modifications = getModifications(changes);
        }

        // Other modification types with details return the detail text alone, without prefix or
        // contents.
        if (modType == Modification.ModificationType.attributeDifference || changes == null || changes.isEmpty()) {
            // full message with prefix, contents and the detailed modifications
            return Msg.getMsg("Modification." + modType + plural, prefix, contentFirst, contentSecond, modifications);
        } else {
            // other modification types with attribute differences show only the detailed modifications
            return modifications;
        }
    }

    /**
     * Returns the single type of all {@link PagedElement}s or null if either the list is empty or the types are not all
     * the same.
     *
     * @param list to check
     * @return single type of all {@link PagedElement}s or null
     */
    protected ElementType getBaseType(List<PagedElement> list) {
        ElementType type = null;
        for (PagedElement e : list) {
            // Only the base type is compared, so elements whose types share a base type count as
            // the same.
            ElementType eType = e.getType().getBaseType();
            if (type == null) {
                type = eType;
            } else if (type != eType) {
                return null;
            }
        }
        return type;
    }

    /**
     * Returns the single subtype of all {@link PagedElement}s or null if either the list is empty or the types are not
     * all the same.
     *
     * @param list to check
     * @return single subtype of all {@link PagedElement}s or null
     */
    protected AnnotationElement.SUBTYPE getSubType(List<PagedElement> list) {
        AnnotationElement.SUBTYPE type = null;
        for (PagedElement e : list) {
            AnnotationElement.SUBTYPE eType = AnnotationElement.SUBTYPE.of(e.getLabel());
            if (type == null) {
                type = eType;
            } else if (type != eType) {
                return null;
            }
        }
        return type;
    }

    /**
     * Gets the {@link AttributeDifference} representing a location change of a text or image element, or null if there
     * are none
     *
     * @return location change of a text or image element
     */
    protected AttributeDifference<?> getLocationChange(Modification modification) {
        if (modification.getAttributeDifferences() != null && modification.getAttributeDifferences().size() > 0) {
            for (AttributeDifference<?> d : modification.getAttributeDifferences()) {
                // Matching is by simple class name, so a class with any other name is not found.
                // The first matching difference in list order wins.
                if ("TextLocationDiff".equals(d.getClass().getSimpleName())) {
                    return d;
                }
                if ("ImageLocationDiff".equals(d.getClass().getSimpleName())) {
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Creates the message for the given list of {@link AttributeDifference}s
     *
     * @param modificationList
     * @return message for the given list of {@link AttributeDifference}s
     */
    protected String getModifications(List<AttributeDifference<?>> modificationList) {
        String modifications = "";
        if (modificationList != null) {
            if (modificationList.size() > 0) {
                StringBuilder modBuilder = new StringBuilder();
                for (AttributeDifference<?> mod : modificationList) {
                    if (modBuilder.length() > 0) {
                        modBuilder.append(", ");
                    }
                    modBuilder.append(mod.getMessage());
                }
                modifications = modBuilder.toString();
            }
        }
        return modifications;
    }

    /**
     * Creates a text with the given {@link PagedElement}s label or the given modification group text.
     *
     * @param elements to get the text for
     * @param isText whether the label should be enclosed with ''
     * @param baseType of the {@link PagedElement}
     * @return description of the element
     */
    protected String getContent(List<PagedElement> elements, boolean isText, ElementType baseType) {
        String content;
        if (elements == null || elements.isEmpty()) {
            content = "";
        } else {
            // Text annotations are joined with "', '" so that, with the outer quotes, labels a and
            // b read 'a', 'b'. Other text is joined with a space ('Hello world'), and non-text
            // with ", " ('x, y').
            String concatString = isText ? baseType == ElementType.Annotation ? "', '" : " " : ", ";
            StringBuilder contentBuilder = new StringBuilder();
            for (PagedElement e : elements) {
                if (contentBuilder.length() > 0) {
                    contentBuilder.append(concatString);
                }
                String label = getLabel(e);
                if (label != null) {
                    contentBuilder.append(label);
                }
            }
            // If every label is null, the result is "" rather than ''.
            if (contentBuilder.length() > 0) {
                content = '\'' + contentBuilder.toString() + '\'';
            } else {
                content = "";
            }
        }

        return content;
    }

    /**
     * Gets the label of the element, using the annotation content if necessary
     */
    private String getLabel(PagedElement e) {
        String label = e.getLabel();
        if (e.getType() == ElementType.Annotation) {
            // A "Comment: " prefix is removed. Otherwise the custom data entry under "Link" or
            // "Comment" replaces the label when present.
            if (label != null && label.startsWith("Comment: ")) {
                label = label.substring("Comment: ".length());
            } else if (e instanceof HasCustomData) {
                HasCustomData element = (HasCustomData)e;
                Map<String, String> data = element.getCustomData();
                if (data == null) {
                    return label;
                }
                String key = getAnnotationContentKey(label);
                String content = data.get(key);
                if (content != null) {
                    return content;
                }

            }
        }
        return label;
    }

    /**
     * Checks if the {@link ElementType} should be treated as text.
     *
     * @param baseType
     * @param elements the elements
     * @return if true, elements should be treated as text
     */
    protected boolean isText(ElementType baseType, List<PagedElement> elements) {
        if (baseType == null) {
            return false;
        }
        boolean isText;
        switch (baseType) {
            case Text:
            case TextWord:
                isText = true;
                break;
            case Annotation:
                isText = true;
                for (PagedElement annotationElement : elements) {
                    String label = annotationElement.getLabel();
                    // Annotations count as text only if every element has a "Comment: " label or
                    // content in its custom data. One element without either makes the whole list
                    // non-text. An empty list never reaches here, because its base type is null.
                    if (label == null || !label.startsWith("Comment: ")) {
                        boolean annotContentSet = false;
                        if (annotationElement instanceof HasCustomData) {
                            HasCustomData custom = (HasCustomData)annotationElement;
                            Map<String, String> customData = custom.getCustomData();
                            if (customData != null) {
                                annotContentSet = customData.get(getAnnotationContentKey(label)) != null;
                            }
                        }
                        if (!annotContentSet) {
                            isText = false;
                            break;
                        }
                    }
                }
                break;
            default:
                isText = false;
                break;
        }
        return isText;
    }

    private String getAnnotationContentKey(String label) {
        AnnotationElement.SUBTYPE subtype = AnnotationElement.SUBTYPE.of(label);
        // Only the Link subtype uses "Link". Every other subtype, including an unknown one, uses
        // "Comment".
        return subtype == AnnotationElement.SUBTYPE.Link ? "Link" : "Comment";
    }

    /**
     * Creates a String with the changed position of the modification. If there is no position change an empty String is
     * returned.
     * 
     * @param elements to check for the change
     * @param others of the modification
     * @return changed position as String
     */
    protected String getPosition(List<PagedElement> elements, List<PagedElement> others) {
        if (elements == null || elements.size() == 0 || others == null || others.size() == 0) {
            return "";
        }

        // Coordinates are rounded to three decimals, half up. For example, x = 12.3456 becomes
        // 12.346, giving " ( 12.346 : 40.000 ) -> ( 15.000 : 40.000 )".
        int precise = 3;
        String concatString = " ( ";
        // Only the first element of each side is used for the position.
        Rectangle2D bounds = elements.get(0).getBounds();
        BigDecimal x1 = new BigDecimal(bounds.getX());
        BigDecimal y1 = new BigDecimal(bounds.getY());
        bounds = others.get(0).getBounds();
        BigDecimal x2 = new BigDecimal(bounds.getX());
        BigDecimal y2 = new BigDecimal(bounds.getY());

        concatString += x1.setScale(precise, RoundingMode.HALF_UP) + " : " + y1.setScale(precise, RoundingMode.HALF_UP)
                + " ) -> ( ";
        concatString += x2.setScale(precise, RoundingMode.HALF_UP) + " : " + y2.setScale(precise, RoundingMode.HALF_UP)
                + " )";

        return concatString;
    }

    /**
     * Gets the prefix label of a {@link AttributeDifference}, like the difference on single or multiple elements
     *
     * @param type
     * @param subtype
     * @param count number of elements affected
     * @param showNumber whether the number of elements should be in the text
     * @param firstInLabel if the prefix is used as first word of a phrase
     */
    protected String getPrefixLabel(ElementType type, AnnotationElement.SUBTYPE subtype, int count, boolean showNumber, boolean firstInLabel) {
        String typeName = type != null ? type.name() : "Element";
        if (subtype != null) {
            typeName += "." + subtype;
        }
        // Counts of 0 and 1 both use the singular keys.
        if (count > 1) {
            if (showNumber) {
                return count + " " + Msg.getMsg("Type." + typeName + ".plural");
            } else {
                return Msg.getMsg("Prefix." + typeName + ".plural");
            }
        }
        String label = null;
        if (!firstInLabel) {
            //try the second key
            label = Msg.getMsg("Prefix." + typeName + ".singular.second");
            if (label.contains("$")) {
                //if translation was not found we get the placeholder: "Type.Annotation.$label$"
                label = null;
            }
        }
        if (label == null) {
            //fallback
            label = Msg.getMsg("Prefix." + typeName + ".singular");
            // Lowercases the first letter when the fallback label is not at the start of a phrase,
            // so "Image" becomes "image".
            if (!firstInLabel && Character.isUpperCase(label.charAt(0))) {
                label = Character.toLowerCase(label.charAt(0)) + label.substring(1);
            }
        }
        return label;
    }

}
