-- Rows for the README's start command (columns: see src/main/assets/plan.sql).
INSERT INTO category (cid, name, sortId) VALUES (1, '工作', 1);
INSERT INTO category (cid, name, sortId) VALUES (2, '学习', 2);

-- a daily plan, 3 tomatoes a day, one done today: listed as 1/3
INSERT INTO plan (_id, name, consumeTime, targetType, targetFrequency, targetTime, repeat, cid, sortIndex)
VALUES (1, '读书', 25, 0, 3, 0, 1, 2, 1);
INSERT INTO tomato (time, startTime, isDone, pid, isManualPatchTime, remarks)
VALUES (25, strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime'), 1, 1, 0, '');
INSERT INTO tomato (time, startTime, isDone, pid, isManualPatchTime, remarks)
VALUES (25, strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime', '-3 days'), 1, 1, 0, '');

-- a daily plan already punched today (1 tomato of 1): not listed
INSERT INTO plan (_id, name, consumeTime, targetType, targetFrequency, targetTime, repeat, cid, sortIndex)
VALUES (2, '跑步', 0, 0, 1, 0, 1, 1, 2);
INSERT INTO tomato (time, startTime, isDone, pid, isManualPatchTime, remarks)
VALUES (0, strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime'), 1, 2, 0, '');

-- a weekly plan with a time target of 2 hours, counting up
INSERT INTO plan (_id, name, consumeTime, targetType, targetFrequency, targetTime, repeat, cid, sortIndex)
VALUES (3, '写周报', -1, 1, 0, 120, 2, 1, 3);

-- a one-time to-do without a timer
INSERT INTO plan (_id, name, consumeTime, targetType, targetFrequency, targetTime, repeat, cid, sortIndex)
VALUES (4, '交电费', 0, 0, 1, 0, 0, 1, 4);

-- a sub-plan and a done plan: not listed
INSERT INTO plan (_id, name, consumeTime, fatherId, targetType, targetFrequency, targetTime, repeat, cid, sortIndex)
VALUES (5, '读第二章', 25, 1, 0, 1, 0, 1, 2, 5);
INSERT INTO plan (_id, name, consumeTime, isDone, targetType, targetFrequency, targetTime, repeat, cid, sortIndex)
VALUES (6, '买书', 0, 1, 0, 1, 0, 0, 2, 6);
