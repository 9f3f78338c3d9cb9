package Tools.Math is
   function Twice (N : Integer) return Integer;
end Tools.Math;
