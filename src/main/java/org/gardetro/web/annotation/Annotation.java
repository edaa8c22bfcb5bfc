/*
 * Models an annotation read from an XMI DOM element, with its id and a category that decides how
 * it is drawn. The constructor reads the id and walks up the ancestors to find the category name,
 * which Type.match maps to an enum constant, falling back to PROBLEM. getColor and getIcon derive
 * a display colour and a SIZE-pixel icon from that constant. Equality and hashing rest on the id
 * alone.
 */
package org.gardetro.web.annotation;

import java.awt.Color;
import java.awt.Image;

import org.gardetro.web.Statics;
import org.w3c.dom.Node;

public abstract class Annotation {

    /**
     * Icon size in pixels
     */
    private static final int SIZE = 20;
    /**
     * getIcon indexes this table by Type ordinal, so the entries must stay in the same order as
     * the enum constants. The icons are loaded once, when the class is initialised.
     */
    private static final Image[] IMAGES = new Image[]{
        Statics.image("32/Action", SIZE),
        Statics.image("32/Actor", SIZE),
        Statics.image("32/Attribute", SIZE),
        Statics.image("32/Condition", SIZE),
        Statics.image("32/Enum", SIZE),
        Statics.image("32/Instance", SIZE),
        Statics.image("32/Literal", SIZE),
        Statics.image("32/Object", SIZE),
        Statics.image("32/Relation", SIZE),
        Statics.image("32/Variable", SIZE),
        Statics.image("32/Problem", SIZE)
    };

    /**
     * Types of annotations
     */
    public enum Type {

        ACTION,
        ACTOR,
        ATTRIBUTE,
        CONDITION,
        ENUM,
        INSTANCE,
        LITERAL,
        OBJECT,
        RELATION,
        VARIABLE,
        PROBLEM;

        /**
         * Lowercases the name and tests prefixes in a fixed order, so "Actors" gives ACTOR. An
         * unknown name prints a message and returns PROBLEM instead of throwing.
         */
        public static Type match(String type) {
            type = type.toLowerCase();
            if (type.startsWith("action")) {
                return ACTION;
            } else if (type.startsWith("actor")) {
                return ACTOR;
            } else if (type.startsWith("attribute")) {
                return ATTRIBUTE;
            } else if (type.startsWith("condition")) {
                return CONDITION;
            } else if (type.startsWith("enum")) {
                return ENUM;
            } else if (type.startsWith("instance")) {
                return INSTANCE;
            } else if (type.startsWith("literal")) {
                return LITERAL;
            } else if (type.startsWith("object")) {
                return OBJECT;
            } else if (type.startsWith("relation")) {
                return RELATION;
            } else if (type.startsWith("variable")) {
                return VARIABLE;
            }
            System.out.println("ANT No matching Type found for " + type);
            return PROBLEM;
        }
    }
    /**
     * XMI id of the annotation
     */
    public final String id;
    /**
     * Type of annotation
     */
    public final Type type;

    /**
     * Reads the id from the given node and derives the type from its ancestors.
     *
     * @param node Node representing the concrete annotation
     */
    protected Annotation(Node node) {
        this.id = Statics.valueOf(node, "xmi:id");
        // Walk up the DOM tree past 'subtypes' and 'annotations' nodes
        node = node.getParentNode();
        String type = node.getNodeName();
        // For example, a chain annotations, subtypes, Actor stops at "Actor", which matches ACTOR.
        while (type.equals("subtypes") || type.equals("annotations")) {
            node = node.getParentNode();
            type = node.getNodeName();
        }
        this.type = Type.match(type);
    }

    public Color getColor() {
        switch (type) {
            case ACTION:
                return new Color(0xF9DE27);
            case ACTOR:
                return new Color(0xFF6565);
            case ATTRIBUTE:
                return new Color(0x72F96E);
            case CONDITION:
                return new Color(0xFB7C00);
            case ENUM:
                return new Color(0xD0CFCF);
            case INSTANCE:
                return new Color(0x808080);
            case LITERAL:
                return new Color(0xD0CFDF);
            case OBJECT:
                return new Color(0x46BDDF);
            case RELATION:
                return new Color(0xA868A1);
            case VARIABLE:
                return new Color(0xD0CFCF);
            // Reached for PROBLEM, the only constant without its own case.
            default:
                return new Color(0x8F8442);
        }
    }

    public Image getIcon() {
        return Annotation.IMAGES[type.ordinal()];
    }

    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, so two annotations with the same id are equal even if their
        // types differ.
        if (obj instanceof Annotation) {
            Annotation that = (Annotation) obj;
            return that.id.equals(this.id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
}
