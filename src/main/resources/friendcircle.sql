-- The friend circle's database: profiles (personals) and posts (pyq, columns in the order of the
-- app's positional INSERT). Keeps existing data.
-- pyq_like_num takes the INSERT's 13th value, the digits typed in the post's "提醒谁看" row, and the
-- detail reads it as the number of likes; it is text so that a post with that row empty inserts
-- (an empty value reads as 0).
CREATE DATABASE IF NOT EXISTS friendcircle DEFAULT CHARACTER SET utf8mb4;
USE friendcircle;
CREATE TABLE IF NOT EXISTS personals (
  user_id INT AUTO_INCREMENT PRIMARY KEY,
  user_wx VARCHAR(64) NOT NULL UNIQUE,
  user VARCHAR(64),
  headpicture VARCHAR(255),
  wx_pyq_label VARCHAR(255) DEFAULT '',
  wx_pyq_picture VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS pyq (
  user_id INT NOT NULL,
  pyq_id INT AUTO_INCREMENT PRIMARY KEY,
  pyq_type INT,
  pyq_text TEXT,
  pyq_picture_href TEXT,
  pyq_web_text VARCHAR(255),
  pyq_web_picture VARCHAR(255),
  pyq_place VARCHAR(255),
  pyq_day INT,
  pyq_mouth INT,
  pyq_year INT,
  pyq_time VARCHAR(16),
  pyq_like_num VARCHAR(64)
);
