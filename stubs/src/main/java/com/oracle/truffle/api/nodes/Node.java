// Stand-in for the framework (not the real one): written from its callers in this project.
package com.oracle.truffle.api.nodes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Node {

    // The @Child and @Children fields of each node class, its superclasses included.
    private static final ClassValue<Field[]> CHILD_FIELDS = new ClassValue<>() {
        @Override
        protected Field[] computeValue(Class<?> type) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = type; c != Node.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && (field.isAnnotationPresent(Child.class) || field.isAnnotationPresent(Children.class))) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields.toArray(new Field[0]);
        }
    };

    private Node parent;
    // Only the lock of the topmost node of a tree is used (see getLock).
    private ReentrantLock lock;

    protected Node() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Child {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Children {
    }

    public final Node getParent() {
        return parent;
    }

    public boolean isAdoptable() {
        return true;
    }

    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    /**
     * Adopts newChild and, recursively, its own children; shared (non-adoptable) nodes are left
     * alone.
     */
    protected final <T extends Node> T insert(T newChild) {
        Node child = newChild;
        if (child != null && child.isAdoptable()) {
            child.parent = this;
            child.adoptChildren();
        }
        return newChild;
    }

    public final void adoptChildren() {
        try {
            for (Field field : CHILD_FIELDS.get(getClass())) {
                Object value = field.get(this);
                if (value instanceof Node) {
                    insert((Node) value);
                } else if (value instanceof Node[]) {
                    for (Node child : (Node[]) value) {
                        insert(child);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public final RootNode getRootNode() {
        Node node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node instanceof RootNode ? (RootNode) node : null;
    }

    /**
     * One re-entrant lock per tree: the lock of the topmost node, created on first use. A caller
     * keeps the lock object it locked, so adopting a locked node later does no harm.
     */
    public final Lock getLock() {
        Node node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        synchronized (node) {
            if (node.lock == null) {
                node.lock = new ReentrantLock();
            }
            return node.lock;
        }
    }
}
