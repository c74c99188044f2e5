/*
 * A blocking queue of timed retries. Nodes sit under a sentinel head in a circular doubly linked
 * list sorted by deadline, and take() waits until the earliest deadline passes. A due node is
 * unlinked and its retry count increased. If retryDelay allows another try, the node is
 * rescheduled and returned; otherwise onExpired runs and the node is dropped. All queue operations
 * lock the queue itself, and offer wakes a waiting taker.
 */
package com.zalsator.ble;

/**
 * 延迟队列
 */
public class DelayQueue<E extends DelayQueue.Node> {

    /**
     * Sentinel of the circular list; the queue is empty when head.next == head.
     */
    protected Node head = new Node();

    public synchronized void clear() {
        for (Node p = head.next; p != head; p = p.next) {
            p.onExpired();
        }
        head.reset();
    }

    public synchronized void offer(E node) {
        head.insertSortedByDeadline(node);
        // Only a new earliest node can shorten the current wait, so only then is the waiting taker
        // woken.
        if (head.next == node) {
            notify();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized E take() {
        while (true) {
            Node p = head.next;
            if (p != head) {
                long now = System.currentTimeMillis();
                long deadline = p.getDeadline();
                long delay = deadline - now;
                if (delay > 0) {
                    try {
                        // After an early wake-up from offer or an interrupt, the loop re-reads the
                        // first node, because a sooner node may now lead.
                        wait(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // The returned node stays queued for its next attempt. With the default
                // retryDelay, counts 1 to 3 give 5000 ms, so the node is returned three times and
                // expires on its fourth due time.
                long time = p.retryDelay(p.incrementRetryCount());
                if (time > 0) {
                    p.setDeadline(now + time);
                    head.insertSortedByDeadline(p);
                    return (E) p;
                }
                // incrementRetryCount has already unlinked the node, so it simply drops out of the
                // queue.
                p.onExpired();
            } else {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 延迟队列的节点，这是一个有序（按最终超时时间）的双向循环链表。
     */
    public static class Node {
        private long deadline;
        private int retryCount;
        public Node next = this;
        public Node prev = this;

        public long getDeadline() {
            return deadline;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public void reset() {
            this.next = this;
            this.prev = this;
        }

        public void insertBefore(Node node) {
            node.next = this;
            node.prev = prev;
            prev.next = node;
            prev = node;
        }

        /**
         * 按最终超时时间排序
         *
         * @return 是否插入到某个节点之前（否则追加到队尾）
         */
        public boolean insertSortedByDeadline(Node node) {
            for (Node p = this.next; p != this; p = p.next) {
                // The strict greater-than places a node after existing nodes with an equal
                // deadline, so ties keep insertion order.
                if (p.getDeadline() > node.getDeadline()) {
                    p.insertBefore(node);
                    return true;
                }
            }
            this.insertBefore(node);
            return false;
        }


        /**
         * 从链表中移除本节点，并返回递增后的重试次数
         */
        public int incrementRetryCount() {
            Node n = this.next;
            n.prev = prev;
            prev.next = n;

            this.next = this;
            this.prev = this;

            retryCount += 1;
            return retryCount;
        }


        public long retryDelay(int retryCount) {
            if (retryCount > 3) {
                return -1;
            }
            return 5000;
        }
        public void onExpired() {
        }

    }

}
