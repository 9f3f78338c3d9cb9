package Greet is
   procedure Hello (N : Integer);
end Greet;
