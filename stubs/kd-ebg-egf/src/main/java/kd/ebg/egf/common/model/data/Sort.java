package kd.ebg.egf.common.model.data;

import java.util.Arrays;
import java.util.List;

/** Stand-in for the order of a query. */
public class Sort {
    private final List<Order> orders;

    private Sort(List<Order> orders) {
        this.orders = orders;
    }

    public static Sort by(Order... orders) {
        return new Sort(Arrays.asList(orders));
    }

    public List<Order> toList() {
        return orders;
    }

    public enum Direction {
        ASC, DESC;

        public boolean isAscending() {
            return this == ASC;
        }
    }

    public static class Order {
        private final Direction direction;
        private final String property;

        public Order(Direction direction, String property) {
            this.direction = direction;
            this.property = property;
        }

        public Direction getDirection() {
            return direction;
        }

        public String getProperty() {
            return property;
        }
    }
}
